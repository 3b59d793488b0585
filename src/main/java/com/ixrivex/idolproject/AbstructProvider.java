/*
 * Declares one contract: supply a list whose element type is left unspecified.
 */
package com.ixrivex.idolproject;

import java.util.List;

public interface AbstructProvider {

    List<?> getList();

}
