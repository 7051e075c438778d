/*
 * Holds string constants for health checks: group ids, tag names made by joining a prefix and an
 * id with a dot, and field names. As interface members, all fields are implicitly public, static
 * and final, including the prefix declared without those words.
 */
package internal.osp.oidp.configuration.healthcheck;

import internal.osp.framework.configuration.healthcheck.HealthCheckDefinitions;

public interface OIDPHealthCheckDefinitions extends HealthCheckDefinitions {
	// Health check groups
	public String PREFIX_AUTH_SERVICE = "oidp";
	
	public static final String ID_SERVER_READY = "identityServer.ready";
	public static final String ID_ATTRIBUTE_SOURCES = "attribute.sources";
	public static final String ID_AUTHENTICATION_SOURCES = "authentication.sources";

	// Health check tags
	public static final String AUTH_SERVICE_HEALTH_CHECK_TAG_SERVER_READY = PREFIX_AUTH_SERVICE + "." + ID_SERVER_READY;
	public static final String AUTH_SERVICE_HEALTH_CHECK_TAG_SYSTEM_EVENTS = "oidp.system.events";
	public static final String AUTH_SERVICE_HEALTH_CHECK_TAG_ATTRIBUTE_SOURCES = PREFIX_AUTH_SERVICE + "." + ID_ATTRIBUTE_SOURCES;
	public static final String AUTH_SERVICE_HEALTH_CHECK_TAG_AUTHENTICATION_SOURCES = PREFIX_AUTH_SERVICE + "." + ID_AUTHENTICATION_SOURCES;
	public static final String AUTH_SERVICE_HEALTH_CHECK_TAG_CUSTOM_PINGS = "oidp.custom.pings";
	public static final String AUTH_SERVICE_HEALTH_CHECK_TAG_THROTTLE = "oidp.throttle";

	public static final String FIELD_PROTOCOL = "protocol";
	public static final String FIELD_CLIENT = "client";
	public static final String FIELD_TEMPLATE = "template";
	public static final String FIELD_ENTITY_TYPE = "entityType";
	public static final String FIELD_ENTITY = "entity";

}
