// Stand-in for the host: gives a door's clear width to requirements that depend on it.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.renlerex.SEntity;

public interface AccessibleDoorDimensionGetter
{
    double getWidth(SEntity door);
}
