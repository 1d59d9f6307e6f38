package com.mivorio.dev491009.app450293;

/**
 * The catalog a Category belongs to; its callers use no member of it.
 */
final class Catalog {
}
