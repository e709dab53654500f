// Stand-in for the host: one thing to draw, told to the view through VisualizationInterface.
package com.renlerex.saf.plugins.visualizationplugin;

public abstract class VisualizationTask
{
    public abstract void visualize(VisualizationInterface v);
}
