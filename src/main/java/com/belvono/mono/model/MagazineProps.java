/*
 * Serializable detail fields of a magazine such as price, cover, category, status and product id,
 * filled from outside with no logic.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class MagazineProps implements Serializable {
    public int id;
    public String cover_url;
    public String title;
    public String category;
    public int category_id;
    public float price_amount;
    public String description;
    public String iap_product_id;
    public String status;
    public String editor_say;
    public String serial;
    public String group_name;
    public String label;
}
