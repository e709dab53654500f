// Stand-in for the host: a serializable test on entities.
package com.renlerex.sae.redox;

import java.io.Serializable;

public interface EntityFilterInterface extends Serializable
{
    boolean accept(Entity entity);
}
