/*
 * Stateless singleton factory that c.b() registers; its a(container) builds a new c through
 * c.access$2300.
 */
package com.google.firebase.d;

import com.google.firebase.components.i;

final class b implements i {

  private static final b a = new b();

  private b() {
  }

  public static i a() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.f container) {
    return c.access$2300(container);
  }

}
