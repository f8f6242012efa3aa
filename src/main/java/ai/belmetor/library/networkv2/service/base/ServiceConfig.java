package ai.belmetor.library.networkv2.service.base;

/**
 * A backend service's settings, handed to it at construction; the services read none yet.
 */
public class ServiceConfig {
}
