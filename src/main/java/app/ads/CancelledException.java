/*
 * Task2.checkCancelled throws this once a task's status is -100, and classifyError maps it to arg1
 * -9.
 */
package app.ads;

public class CancelledException extends RuntimeException
{
}
