package com.soldadex.tyte.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills named tags in a template: TagFormat.from("{count} from {nick}").with("count", 3).with("nick", "x").format().
 * Tags without a value stay as they are.
 */
public class TagFormat {
    private static final Pattern TAG = Pattern.compile("\\{(\\w+)\\}");

    private final String template;
    private final Map<String, Object> values = new HashMap<>();

    private TagFormat(String template) {
        this.template = template;
    }

    public static TagFormat from(String template) {
        return new TagFormat(template);
    }

    public TagFormat with(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String format() {
        // One pass, so a value that contains a tag is not filled again.
        Matcher m = TAG.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            String replacement = values.containsKey(key) ? String.valueOf(values.get(key)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
