// Stand-in for the host: identification values shown for a component; only the global bottom elevation is used.
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;

public enum IdentificationType
{
    GLOBAL_BOTTOM_ELEVATION;

    /** The value of this identification for the entity (an SEntity): its lowest part bottom, a Double. */
    public Object getValue(Object entity)
    {
        return new Double(QtoUtils.getBottomElevation((SEntity) entity, false));
    }
}
