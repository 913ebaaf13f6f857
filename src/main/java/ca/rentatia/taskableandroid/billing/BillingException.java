package ca.rentatia.taskableandroid.billing;

/**
 * Signals that billing data could not be read.
 */
public class BillingException extends Exception {
}
