// Stand-in for the host: the relation class "an opening voids a wall or slab" (forward: from the opening).
package com.renlerex.sae.renlerex;

public final class SVoids
{
    private SVoids()
    {
    }
}
