/*
 * Stand-in for q.rorbin's badge view, which no registry serves. SPJSActivity only declares a field
 * of this type and never sets or calls it, so the type is all there is.
 */
package q.rorbin.badgeview;

public class QBadgeView {
}
