// Stand-in for the host: the common type of the flights and landings of a stair or ramp.
package com.renlerex.saf.plugins.routeplugin;

public interface VerticalAccessElement
{
}
