/* Stand-in for XBanner (com.stx.xhb.xbanner, not served by any registry): page-switch effects; Default is the plain slide. */
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    Default
}
