// Stand-in for the host: a Window element with its width and height.
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SAttribute;

public class SWindow extends SElement
{
    public final SAttribute width = new SAttribute();
    public final SAttribute height = new SAttribute();
}
