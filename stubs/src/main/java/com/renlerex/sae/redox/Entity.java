// Stand-in for the host: anything that can stand in a model or a problem.
package com.renlerex.sae.redox;

public interface Entity
{
}
