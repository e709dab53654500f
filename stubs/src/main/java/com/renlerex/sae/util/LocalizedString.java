// Stand-in for the host: a text in several languages; getValue picks the default locale's language, else English.
package com.renlerex.sae.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizedString implements Serializable
{
    private final Map values = new HashMap();

    public LocalizedString(String language, String text)
    {
        addValue(language, text);
    }

    public void addValue(String language, String text)
    {
        values.put(language, text);
    }

    public String getValue()
    {
        String text = (String) values.get(Locale.getDefault().getLanguage());
        return text != null ? text : (String) values.get("en");
    }
}
