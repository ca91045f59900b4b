package io.realm;

/** Stand-in for Realm's string comparison mode (see {@link Realm}). */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
