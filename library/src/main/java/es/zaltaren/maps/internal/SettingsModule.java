package es.zaltaren.maps.internal;

/**
 * The settings module a host may hand in through PrivateExtensions. It has no members of its own.
 */
public class SettingsModule {}
