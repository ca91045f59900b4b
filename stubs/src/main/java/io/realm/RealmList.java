package io.realm;

import java.util.ArrayList;

/** Stand-in for Realm's list type (see {@link Realm}): a plain list; stored copies get their own. */
public class RealmList<E> extends ArrayList<E> {
}
