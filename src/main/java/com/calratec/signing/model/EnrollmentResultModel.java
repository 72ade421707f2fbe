package com.calratec.signing.model;

/**
 * Server reply to an enrolment, in its message.
 */
public class EnrollmentResultModel extends SimpleMessageModel {
}
