package internal.osp.framework.configuration.healthcheck;

/**
 * Root of the interfaces that name the health checks of a service: the identifiers, tags and
 * field names that a service reports its health under. Each service extends it with its own.
 */
public interface HealthCheckDefinitions {
}
