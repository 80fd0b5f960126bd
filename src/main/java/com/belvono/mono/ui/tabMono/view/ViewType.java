/*
 * Integer view-type codes kept as interface constants. Every value is distinct: EMPTY is 0, and
 * the rest fall in 301–307 and 392–399, with HEADER_VIEW at 300 and FOOTER_VIEW at 399.
 */
package com.belvono.mono.ui.tabMono.view;

public interface ViewType {
    int EMPTY                 = 0;
    int HEADER_VIEW           = 300;
    int FOOTER_VIEW           = 399;

    int MAGAZINE_COMMENT      = 307;

    int GROUPS                = 302;
    int LARGE_BANNER          = 303;
    int RECOMMEND_FOLLOWING   = 304;
    int REC_AD_VIDEO          = 305;
    int RECOMMEND_GROUP       = 306;
    int SIMPLE_GROUP          = 301;

    int RELATED_GROUP_VIEW    = 394;
    int COLLECTION_VIEW       = 395;
    int CATEGORY_VIEW         = 396;
    int TIP_VIEW              = 397;
    int REFRESH_VIEW          = 398;

    int PLAYLIST              = 392;
    int SONG                  = 393;
}
