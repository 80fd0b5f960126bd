/*
 * A comment reference whose id and text are both kept as strings.
 */
package com.belvono.mono.model;

public class Comment {
    /**
     "comment": {
         "text": "5",
         "comment_id": "1416014475"
    }
     */
    public String comment_id;
    public String text;
}
