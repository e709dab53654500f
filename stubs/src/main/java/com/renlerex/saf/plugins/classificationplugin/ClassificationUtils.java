// Stand-in for the host: how specific a classification pattern is.
package com.renlerex.saf.plugins.classificationplugin;

public class ClassificationUtils
{
    /** The count of characters other than * and ?. */
    public static int getComplexity(String pattern)
    {
        int count = 0;
        for (int i = 0; pattern != null && i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c != '*' && c != '?')
            {
                count++;
            }
        }
        return count;
    }
}
