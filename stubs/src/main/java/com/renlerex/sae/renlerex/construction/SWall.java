// Stand-in for the host: a Wall element.
package com.renlerex.sae.renlerex.construction;

public class SWall extends SElement
{
}
