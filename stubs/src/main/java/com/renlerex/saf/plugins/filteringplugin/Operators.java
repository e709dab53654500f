// Stand-in for the host: filter operators; MATCHES is a case-insensitive wildcard match (* any run, ? one character).
package com.renlerex.saf.plugins.filteringplugin;

import java.util.regex.Pattern;

public abstract class Operators
{
    public static final Operators MATCHES = new Operators()
    {
        public boolean accept(Object value, Object pattern)
        {
            if (value == null || pattern == null)
            {
                return false;
            }
            StringBuffer regex = new StringBuffer();
            String p = pattern.toString();
            for (int i = 0; i < p.length(); i++)
            {
                char c = p.charAt(i);
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(value.toString()).matches();
        }
    };

    public abstract boolean accept(Object value, Object pattern);
}
