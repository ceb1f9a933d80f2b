/*
 * Empty class with no members, state or behaviour.
 */
package ru.yandex.searchlib;

public class LibraryConfigurationFlavor {
}
