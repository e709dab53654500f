// Stand-in for the host: a Stair element.
package com.renlerex.sae.renlerex.construction;

public class SStair extends SElement
{
}
