package com.galnotec.project;

public interface WobPort
{
  public static final int IN = 0;
  public static final int OUT = 1;
  
  /*
   * Returns IN or OUT depending direction of this port
   */
  public int getDirection();
  
  /*
   * @return, port number of this port
   */
  public int getPortNumber();
  
  /*
   * @param, portNumber number of this port
   */
  public void setPortNumber(int portNumber);
  
  /*
   * @return, id of this port
   */
  public String getId();
  
  /*
   * @return, true if this port is connected otherwise false.
   */
  public boolean isConnected();
  
  /*
   * deletes this port
   */
  public void delete();
  
  /*
   * Sets the name pattern arguments for this WobPort
   */
  public void setNamePatternArguments(Object[] args);
}
