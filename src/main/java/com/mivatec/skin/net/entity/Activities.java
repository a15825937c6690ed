/*
 * Plain holder of three public strings: pic, name and type.
 */
package com.mivatec.skin.net.entity;

public class Activities {
    public String pic;
    public String name;
    public String type;
}
