package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * Element type of the show/hide lists in CompanyEditBean and ContactEditBean; it has no members.
 */
public class BaseEditBean implements Serializable {
}
