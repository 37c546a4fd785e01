// Stand-in for the uni-app SDK's component description, which the host hands to each component.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
