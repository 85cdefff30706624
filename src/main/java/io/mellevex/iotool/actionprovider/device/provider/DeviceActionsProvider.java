/*
 * Points the shared ActionTypeProvider logic at this module's raw actions resource, which is its
 * only customisation.
 */
package io.mellevex.iotool.actionprovider.device.provider;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionTypeProvider;

public class DeviceActionsProvider extends ActionTypeProvider
{
	@Override
	protected int getRawResourceId()
	{
		return R.raw.actions;
	}
}
