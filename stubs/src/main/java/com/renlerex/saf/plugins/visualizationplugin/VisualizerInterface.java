// Stand-in for the host: what shows visualization tasks in the 3D view.
package com.renlerex.saf.plugins.visualizationplugin;

public interface VisualizerInterface
{
    void visualize(VisualizationTask task);
}
