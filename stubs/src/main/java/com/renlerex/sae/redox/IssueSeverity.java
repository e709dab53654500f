// Stand-in for the host: the severity of a problem, ordered from least to most severe.
package com.renlerex.sae.redox;

public enum IssueSeverity
{
    MINOR, NORMAL, MAJOR
}
