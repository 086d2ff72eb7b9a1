package android.os;

/**
 * Plain stand-in for the Motorola "hardware" system service that MotoFlashlight reaches by
 * reflection; API 35 has none. The host registers a {@link Stub} under "hardware", e.g. with
 * ShadowServiceManager.addBinderService("hardware", IHardwareService.class, new Stub()).
 */
public interface IHardwareService extends IInterface {

	void setFlashlightEnabled(boolean on) throws RemoteException;

	/**
	 * The service's side: keeps the flashlight's state.
	 */
	class Stub extends Binder implements IHardwareService {
		private boolean mFlashlightEnabled = false;

		public static IHardwareService asInterface(IBinder binder) {
			return (IHardwareService) binder.queryLocalInterface("android.os.IHardwareService");
		}

		@Override
		public void setFlashlightEnabled(boolean on) {
			mFlashlightEnabled = on;
		}

		public boolean isFlashlightEnabled() {
			return mFlashlightEnabled;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
