/*
 * Renders lesson text into a TextView using a simple markup. The text is split into lines on CRLF
 * and each line into segments on '#'. A segment that starts with one of five bracketed tags is
 * appended without its tag, in its own colour and in bold italic. Any other segment is appended as
 * it stands, and each line ends with CRLF. createTextView builds a plain 16sp TextView for such
 * content.
 */
package com.garrofen.javabook.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

public class TextHighlighter {
    public static boolean highlightEnabled = true;

    public static void appendHighlighted(TextView textView, String item) {
        // Only "\r\n" separates lines; a bare "\n" stays inside a line and passes through to the
        // view. split also drops trailing empty strings.
        String[] lines = item.split("\r\n");
        for (int i = 0, length = lines.length; i < length; i++) {
            String line = lines[i];
            //添加内容到 textView
            String[] segments = line.split("#");
            for (int j = 0, segmentCount = segments.length; j < segmentCount; j++) {
                String part = segments[j];
                if (part.startsWith("[Keywords]")) {
                    // 10 is the length of "[Keywords]". The other branches strip 8 for "[String]"
                    // and "[Fields]", 10 for "[Comments]" and 6 for "[Tags]".
                    SpannableString keywords = new SpannableString(part.substring(10));
                    // Both spans cover the whole stripped segment, so the colour and the bold
                    // italic apply to all of it.
                    keywords.setSpan(new ForegroundColorSpan(Color.argb(255, 127, 0, 85)), 0, keywords.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    keywords.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, keywords.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(keywords);
                } else if (part.startsWith("[String]")) {
                    SpannableString string = new SpannableString(part.substring(8));
                    string.setSpan(new ForegroundColorSpan(Color.argb(255, 42, 0, 255)), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    string.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(string);
                } else if (part.startsWith("[Fields]")) {
                    SpannableString fields = new SpannableString(part.substring(8));
                    fields.setSpan(new ForegroundColorSpan(Color.argb(255, 0, 0, 192)), 0, fields.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    fields.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, fields.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(fields);
                } else if (part.startsWith("[Comments]")) {
                    SpannableString comments = new SpannableString(part.substring(10));
                    comments.setSpan(new ForegroundColorSpan(Color.argb(255, 63, 127, 95)), 0, comments.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    comments.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, comments.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(comments);
                } else if (part.startsWith("[Tags]")) {
                    SpannableString tags = new SpannableString(part.substring(6));
                    tags.setSpan(new ForegroundColorSpan(Color.argb(255, 110, 159, 191)), 0, tags.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tags.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, tags.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(tags);
                } else {
                    textView.append(part);
                }

            }
            //每行末尾换行
            textView.append("\r\n");
            // The same background colour is set on the whole view for every line, so repeating it
            // changes nothing after the first line.
            textView.setBackgroundColor(Color.parseColor("#C1C1C1"));
        }
    }

    public static TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        // The size is in scale-independent pixels, so it follows the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

}
