/* Stand-in for the Airpush SDK's AdListener; the app hands in none. */
package com.ucdkshy.wnmfnmq186641;

public interface AdListener
{
}
