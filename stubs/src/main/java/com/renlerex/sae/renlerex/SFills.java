// Stand-in for the host: the relation class "a door or window fills an opening" (forward: from the filler).
package com.renlerex.sae.renlerex;

public final class SFills
{
    private SFills()
    {
    }
}
