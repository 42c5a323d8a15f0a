/*
 * Message types; Message defaults to SimpleCmd, which Publisher also uses.
 */
package ctd.publisher.message;

/**
 * 消息类型
 */
public enum WatchCmd {
	SimpleCmd, ResourceReload, ItemUpdate, PropertiesUpdate, DocGet;
}
