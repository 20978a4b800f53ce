/**
 * Moves a projectile from a base point toward a target on a parabolic vertical path and steps its
 * animation frames. updatePosition spreads the remaining distance over the steps left and picks a
 * vertical acceleration so the arc ends at the target height. advance integrates that motion,
 * derives yaw and pitch from the velocity and advances the frame timer. Once advance has run,
 * launched stops updatePosition from rebuilding the start point and vertical speed. The model
 * getters tilt the current frame's model by the pitch.
 */
public final class Projectile extends ModelBase {
   double velocityY;
   // Integer fields are stored scaled by a constant; every read multiplies by its inverse.
   int baseX;
   int baseY;
   int baseZ;
   int spriteId;
   int flags;
   int radius;
   int launchAngle;
   int startDistance;
   boolean launched = false;
   double posX;
   double posY;
   double posZ;
   AnimationFrames model;
   int ownerId;
   double horizontalSpeed;
   double velocityZ;
   int slot;
   int yawAngle;
   int pitchAngle;
   int lifetimeTicks;
   int frameIndex = 0;
   int frameTimer = 0;
   static ProjectileSpec sharedSpec;
   double accelZ;
   double velocityX;

   final void updatePosition(int targetX, int targetY, int targetZ, int steps, byte mode) {
      double dx;
      double dy;
      double length;
      if(!this.launched) {
         // The start point is pushed from the base toward the target by startDistance, used
         // here as a distance along the flat direction.
         dx = targetX - -664863369 * this.baseX;
         dy = targetY - this.baseY * -974309449;
         length = Math.sqrt(dy * dy + dx * dx);
         this.posX = this.baseX * -664863369 + dx * (1477568815 * this.startDistance) / length;
         this.posY = this.baseY * -974309449 + this.startDistance * 1477568815 * dy / length;
         this.posZ = (double)(this.baseZ * 2007842749);
      }

      // Steps left until arrival: with lifetimeTicks 30 and steps 10 this is 21, and both flat
      // velocities are spread over it.
      double travelSteps = (double)(this.lifetimeTicks * -136201141 + 1 - steps);

      this.velocityX = (targetX - this.posX) / travelSteps;
      this.velocityY = (targetY - this.posY) / travelSteps;
      // Flat speed per step, reused for the launch slope here and for the pitch in advance.
      this.horizontalSpeed = Math.sqrt(this.velocityY * this.velocityY + this.velocityX * this.velocityX);
      if(!this.launched) {
         // 0.02454369 is 2π/256, so launchAngle is in 256ths of a turn. For example,
         // 32 gives 45°, tan = 1, and the initial vertical speed is -horizontalSpeed.
         this.velocityZ = -this.horizontalSpeed * Math.tan(0.02454369D * (1113604463 * this.launchAngle));
      }

      // Solves targetZ = posZ + velocityZ·t + accelZ·t²/2 for accelZ with t = travelSteps; posZ 0,
      // velocityZ -4, t 10 and targetZ 0 give accelZ 0.8.
      this.accelZ = 2.0D * ((double)targetZ - this.posZ - this.velocityZ * travelSteps) / (travelSteps * travelSteps);
   }

   /**
    * Returns the overlay definition's model for the current animation frame, rotated by
    * pitchAngle, or null when there is none.
    */
   @Override
   protected final Model2 getLayer(int guard) {
      Model2 model = Utilities.getOverlayDefinition(1333016377 * this.spriteId, (byte)-123).getModel(-234071869 * this.frameIndex, -443579545);
      if(null == model) {
         return null;
      } else {
         model.rotatePitch(-533887983 * this.pitchAngle);
         return model;
      }
   }

   /**
    * Same lookup and rotation as getLayer, with different constant arguments.
    */
   protected final Model2 loadModelB() {
      Model2 model = Utilities.getOverlayDefinition(1333016377 * this.spriteId, (byte)-126).getModel(-234071869 * this.frameIndex, -1181746659);
      if(null == model) {
         return null;
      } else {
         model.rotatePitch(-533887983 * this.pitchAngle);
         return model;
      }
   }

   /**
    * Same as getLayer.
    */
   protected final Model2 loadModelC() {
      Model2 model = Utilities.getOverlayDefinition(1333016377 * this.spriteId, (byte)-103).getModel(-234071869 * this.frameIndex, -1448846298);
      if(null == model) {
         return null;
      } else {
         model.rotatePitch(-533887983 * this.pitchAngle);
         return model;
      }
   }

   final void advance(int steps, int extra) {
      // From now on updatePosition keeps the current position and vertical speed.
      this.launched = true;
      this.posX += this.velocityX * steps;
      this.posY += this.velocityY * steps;
      // Exact constant-acceleration step using the vertical speed from before the step, which is
      // why velocityZ changes only afterwards.
      this.posZ += steps * (this.accelZ * 0.5) * steps + this.velocityZ * steps;

      this.velocityZ += this.accelZ * steps;
      // Angles are 2048ths of a turn (325.949 is 2048/2π); adding 1024 turns the heading half way
      // and & 2047 wraps it, so motion along +Y alone gives 1024.
      this.yawAngle = ((int)(325.949D * Math.atan2(this.velocityX, this.velocityY)) + 1024 & 2047) * 960826775;
      // A small downward angle such as -10 wraps to 2038.
      this.pitchAngle = ((int)(Math.atan2(this.velocityZ, this.horizontalSpeed) * 325.949D) & 2047) * 1677192433;
      if(null != this.model) {
         // Each loop pass below spends one frame's length and moves to the next frame.
         this.frameTimer += steps * 934372953;

         while(this.frameTimer * 1372553705 > this.model.frameLengths[-234071869 * this.frameIndex]) {
            this.frameTimer -= this.model.frameLengths[this.frameIndex * -234071869] * 934372953;
            this.frameIndex -= 277145621;
            // Past the last frame the index steps back by loopOffset, restarting at 0 if still out
            // of range; with 10 frames and loopOffset 4, index 10 becomes 6.
            if(-234071869 * this.frameIndex >= this.model.frameIds.length) {
               this.frameIndex -= 8157369 * this.model.loopOffset;
               if(this.frameIndex * -234071869 < 0 || -234071869 * this.frameIndex >= this.model.frameIds.length) {
                  this.frameIndex = 0;
               }
            }
         }
      }

   }

   protected final Model2 loadModelD() {
      Model2 model = Utilities.getOverlayDefinition(1333016377 * this.spriteId, (byte)-77).getModel(-234071869 * this.frameIndex, -259299743);
      if(null == model) {
         return null;
      } else {
         model.rotatePitch(-533887983 * this.pitchAngle);
         return model;
      }
   }

   protected final Model2 loadModelE() {
      Model2 model = Utilities.getOverlayDefinition(1333016377 * this.spriteId, (byte)-50).getModel(-234071869 * this.frameIndex, -1607895724);
      if(null == model) {
         return null;
      } else {
         model.rotatePitch(-533887983 * this.pitchAngle);
         return model;
      }
   }

   Projectile(int spriteId, int ownerId, int baseX, int baseY, int baseZ, int flags, int lifetimeTicks, int launchAngle, int startDistance, int slot, int radius) {
      this.spriteId = spriteId * 1461946121;
      this.ownerId = ownerId * 1310381817;
      this.baseX = baseX * 460516423;
      this.baseY = baseY * -795585017;
      this.baseZ = baseZ * 992506773;
      this.flags = flags * 1424804809;
      this.lifetimeTicks = lifetimeTicks * -1175376541;
      this.launchAngle = launchAngle * 865877391;
      this.startDistance = startDistance * -1530921521;
      this.slot = slot * -441522243;
      this.radius = -137365525 * radius;
      this.launched = false;
      // An animationId of -1 leaves model null, so advance skips frame stepping.
      int modelId = Utilities.getOverlayDefinition(this.spriteId * 1333016377, (byte)-36).animationId * 1613986131;
      if(-1 != modelId) {
         this.model = Utilities.getAnimationFrames(modelId, 1544413730);
      } else {
         this.model = null;
      }

   }
}
