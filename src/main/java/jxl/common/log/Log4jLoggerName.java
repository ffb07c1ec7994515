package jxl.common.log;

/**
 * Logger name used for log4j loggers
 */
public class Log4jLoggerName
{
  /**
   * The logger name
   */
  public static final String NAME = LoggerName.NAME;
}
