/*
 * Joins the container's e entries into one space-separated text at construction; each a() call
 * then appends b_3's current entries.
 */
package com.google.firebase.d;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c implements g {

  private final String a;
  private final d b_3;

  c(
      Set<e> set, d versionRegistry) {
    this.a = a(set);
    this.b_3 = versionRegistry;
  }

  public static com.google.firebase.components.e<g> b() {
    return com.google.firebase.components.e.a(g.class)
        .a(q.b(e.class))
        .a(b.a())
        .b();
  }

  @Override
  public String a() {
    // With no extra entries, the cached text is returned without a trailing space.
    if (b_3.b().isEmpty()) {
      return this.a;
    }

    return this.a + " " + a(b_3.b());
  }

  /**
   * Each entry becomes a() and b() joined by a slash; entries (x,1) and (y,2) give "x/1 y/2", and
   * an empty set gives "".
   */
  private static String a(Set<e> set) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<e> iterator = set.iterator(); iterator.hasNext(); ) {
      e libVersion = iterator.next();
      sb.append(libVersion.a()).append('/').append(libVersion.b());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  static g access$2300(com.google.firebase.components.f container) {
    return new c(container.d(e.class), d.a());
  }
}
