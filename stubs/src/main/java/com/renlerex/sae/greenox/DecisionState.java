// Stand-in for the host: how an entity takes part in a problem.
package com.renlerex.sae.greenox;

public enum DecisionState
{
    UNDEFINED, INFORMATION
}
