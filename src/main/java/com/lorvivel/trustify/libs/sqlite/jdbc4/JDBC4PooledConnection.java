/*
 * An abstract PooledConnection base whose statement-event listener methods do nothing, so
 * listeners are never stored or notified. Subclasses supply the remaining PooledConnection
 * methods.
 */
package com.lorvivel.trustify.libs.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public abstract class JDBC4PooledConnection implements PooledConnection
{
  public void addStatementEventListener(StatementEventListener listener)
  {
  }
  
  public void removeStatementEventListener(StatementEventListener listener)
  {
  }
}
