// Stand-in for the host: how a door opens.
package com.renlerex.sae.renlerex.construction;

public enum DoorOperationType
{
    SINGLE_SWING, DOUBLE_SWING, SLIDING, FOLDING, REVOLVING
}
