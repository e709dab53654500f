// Stand-in for the host: a product of the building model (elements and spaces).
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SEntity;

public class SProduct extends SEntity
{
}
