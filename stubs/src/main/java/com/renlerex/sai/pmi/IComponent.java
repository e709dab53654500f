// Stand-in for the host: a component of the product model.
package com.renlerex.sai.pmi;

public interface IComponent
{
}
