// Stand-in for the host: a Slab element.
package com.renlerex.sae.renlerex.construction;

public class SSlab extends SElement
{
}
