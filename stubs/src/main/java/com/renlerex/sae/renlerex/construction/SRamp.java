// Stand-in for the host: a Ramp element.
package com.renlerex.sae.renlerex.construction;

public class SRamp extends SElement
{
}
