// Stand-in for the host: a building element; furniture, railings and columns are plain SElements.
package com.renlerex.sae.renlerex.construction;

public class SElement extends SProduct
{
}
