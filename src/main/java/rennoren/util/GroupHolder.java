/*
 * Exposes only the capture groups of a regex match that already succeeded.
 */
package rennoren.util;

import java.util.regex.Matcher;

public class GroupHolder
{
    private Matcher matcher;

    public GroupHolder(Matcher matcher) {
        this.matcher = matcher;
    }

    public String group(int group) {
        return matcher.group(group);
    }
}
