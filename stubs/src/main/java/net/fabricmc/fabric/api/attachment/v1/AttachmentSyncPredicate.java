// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.attachment.v1;

/** Which players an attachment's value is sent to. */
public interface AttachmentSyncPredicate {
	static AttachmentSyncPredicate all() {
		return new AttachmentSyncPredicate() {
		};
	}
}
