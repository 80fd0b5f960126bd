package com.belvono.mono.model;

public class DomainType {

    /**
     * domain_type : 1
     * domain_string : global
     * redirection_type : 0
     */

    public int domain_type;
    /**
     * domain_string is free text; nothing here ties it to domain_type.
     */
    public String domain_string;
    // 网页跳转-0， app内跳转-1
    public int redirection_type;
}
