/*
 * Serializable holder for a named reference with a type code (-1 when unset) and a url.
 */
package com.alnora.gzhgspb.data;

import java.io.Serializable;

public class RefObject implements Serializable {
    private static final long serialVersionUID = 6683235205844226265L;
    public String name = "";
    public int type = -1;
    public String url = "";
}
