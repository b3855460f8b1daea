package com.welrenia.bean;

/**
 * 器官: the row type of OrganAdapter.
 */
public class Organ {

}
