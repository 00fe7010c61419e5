/*
 * Describes a fixed 26-cell shell around a fermenter core, rotates it by the core's horizontal
 * facing, and validates, claims and releases the parts that fill it. check() returns the first
 * failure key, or null when the shell is valid. assemble() runs check(), releases everything on
 * failure, and on success claims every role cell and reshapes its frames. It invalidates
 * VascularTransfer only when some owner changed. release() drops only claims held by this core and
 * switches the chamber visual off.
 */
package dev.velmeza.content;

import dev.velmeza.registration.Content;
import dev.velmeza.transport.VascularTransfer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Directional three-high 3x3 pattern around the core; cells without a role must stay air. */
public final class FermenterStructure {
    public record Cell(int x, int y, int z, FermenterPartBlock.Role role) {}
    public static final List<Cell> CELLS = pattern(); private final OrganEntity core;
    public FermenterStructure(OrganEntity core) { this.core = core; }

    private static List<Cell> pattern() {
        ArrayList<Cell> out = new ArrayList<>();
        // Visits all 27 offsets of a 3x3x3 block, y from 0 to 2, and skips the core's own cell,
        // leaving 26 cells.
        for (int y=0;y<3;y++) for (int x=-1;x<=1;x++) for (int z=-1;z<=1;z++) if (x!=0||y!=0||z!=0) {
            FermenterPartBlock.Role r = null;
            // The vertical edges at every height, plus the outer ring of the bottom and top
            // layers, are frame: 20 cells. The middle layer holds the chamber, input, output and
            // nutrient cells. The two cells left over, (0,2,0) and (-1,1,0), keep a null role and
            // must be air.
            if ((Math.abs(x)==1&&Math.abs(z)==1) || ((y==0||y==2)&&(Math.abs(x)==1||Math.abs(z)==1))) r=FermenterPartBlock.Role.FRAME;
            else if (x==0&&z==0&&y==1) r=FermenterPartBlock.Role.CHAMBER;
            else if (x==0&&y==1&&z==1) r=FermenterPartBlock.Role.INPUT;
            else if (x==0&&y==1&&z==-1) r=FermenterPartBlock.Role.OUTPUT;
            else if (x==1&&y==1&&z==0) r=FermenterPartBlock.Role.NUTRIENT;
            out.add(new Cell(x,y,z,r));
        }
        return List.copyOf(out);
    }

    public Direction facing() { return core.getBlockState().getValue(OrganBlock.FACING); }
    /**
     * x runs toward the facing's clockwise side, positive z runs away from the facing, and y runs
     * up. Facing north, cell (1,1,0) is one east and one up from the core, matching
     * nutrientPort(); input (0,1,1) lands one south and one up, matching inlet().
     */
    public BlockPos position(Cell c) { return core.getBlockPos().relative(facing().getClockWise(),c.x()).relative(facing(),-c.z()).above(c.y()); }
    public BlockPos inlet() { return core.getBlockPos().above().relative(facing().getOpposite()); }
    public BlockPos outlet() { return core.getBlockPos().above().relative(facing()); }
    public BlockPos nutrientPort() { return core.getBlockPos().above().relative(facing().getClockWise()); }
    /**
     * Each port faces outward from its own side of the shell; stateFor applies the same rule when
     * it builds states.
     */
    public Direction portFacing(FermenterPartBlock.Role r) { return switch (r) { case INPUT -> facing().getOpposite(); case NUTRIENT -> facing().getClockWise(); default -> facing(); }; }

    public static boolean loaded(Level level, BlockPos pos) {
        // On the server, getChunkNow only reports chunks that are already loaded and never loads
        // one. Shifting by 4 turns block coordinates into chunk coordinates, so x=-1 gives chunk
        // -1.
        return level instanceof ServerLevel server ? server.getChunkSource().getChunkNow(pos.getX()>>4,pos.getZ()>>4)!=null : level.hasChunkAt(pos);
    }

    public static BlockState stateFor(Cell c, Direction facing) {
        // c.role must not be null, because switching on a null enum throws NullPointerException;
        // air cells therefore have no state.
        Block b = switch (c.role) { case INPUT -> Content.FERMENTER_INPUT.get();
            case OUTPUT -> Content.FERMENTER_OUTPUT.get(); case NUTRIENT -> Content.FERMENTER_NUTRIENT.get();
            case FRAME -> Content.CARDIAC_FRAME.get(); case CHAMBER -> Content.FERMENTER_CHAMBER.get(); };
        return b.defaultBlockState().setValue(FermenterPartBlock.FACING,
            c.role==FermenterPartBlock.Role.INPUT ? facing.getOpposite() :
            c.role==FermenterPartBlock.Role.NUTRIENT ? facing.getClockWise() : facing);
    }

    public static BlockState shapedStateFor(Cell c, Direction facing) {
        BlockState base = stateFor(c, facing);
        return c.role != FermenterPartBlock.Role.FRAME ? base
            : BoneFrame.shape(base, c.x, c.y, c.z, 2, facing);
    }

    public String check() {
        // Checks run in a fixed order and the first failure wins: core presence, then facing, then
        // each cell in CELLS order. The identity comparison rejects a core that is no longer the
        // block entity at its own position.
        Level level=core.getLevel(); if (level==null||core.isRemoved()||core.kind()!=OrganBlock.Kind.FERMENTER||!loaded(level,core.getBlockPos())||level.getBlockEntity(core.getBlockPos())!=core) return "fermenter_unloaded";
        if (!facing().getAxis().isHorizontal()) return "fermenter_direction";
        for (Cell c:CELLS) { BlockPos p=position(c); if (!loaded(level,p)) return "fermenter_unloaded"; BlockState state=level.getBlockState(p);
            if (c.role==null) { if (!state.isAir()) return "fermenter_obstructed"; continue; }
            // Frames only need to match BoneFrame and carry a part entity; no role or direction is
            // checked for them.
            if (c.role==FermenterPartBlock.Role.FRAME) { if(!BoneFrame.matches(state)||!(level.getBlockEntity(p) instanceof MultiblockPart frame)) return "fermenter_incomplete"; if(!frame.availableTo(core)) return "fermenter_owned"; continue; }
            if(!(state.getBlock() instanceof FermenterPartBlock part)||part.role!=c.role||!(level.getBlockEntity(p) instanceof FermenterPartEntity entity)) return "fermenter_incomplete";
            if((c.role!=FermenterPartBlock.Role.FRAME&&c.role!=FermenterPartBlock.Role.CHAMBER)&&state.getValue(FermenterPartBlock.FACING)!=portFacing(c.role)) return "fermenter_direction";
            // availableTo fails only for a live claim by another core whose structure still covers
            // this cell.
            if(!entity.availableTo(core)) return "fermenter_owned"; }
        return null;
    }

    public String assemble() { String failure=check(); if (failure!=null) { release(); return failure; } boolean changed=false;
        // The cast holds because check() has just passed, so every role cell has a MultiblockPart
        // entity.
        for(Cell c:CELLS) if(c.role!=null) { MultiblockPart part=(MultiblockPart)core.getLevel().getBlockEntity(position(c)); if(!core.getBlockPos().equals(part.owner())) { part.claim(core.getBlockPos()); changed=true; }
            // BlockState instances are canonical, so reference inequality means the shape really
            // changed and the block must be updated.
            if(c.role==FermenterPartBlock.Role.FRAME) { BlockState current=core.getLevel().getBlockState(position(c)); BlockState next=BoneFrame.shape(current,c.x,c.y,c.z,2,facing()); if(next!=current) core.getLevel().setBlock(position(c),next,Block.UPDATE_CLIENTS); } }
        if(changed) VascularTransfer.invalidate(core.getLevel()); return null;
    }

    /**
     * Parts owned by another core keep their claim. The chamber visual is turned off even when
     * this core owned nothing.
     */
    public void release() { Level level=core.getLevel(); if(level==null||level.isClientSide||!facing().getAxis().isHorizontal()) return; boolean changed=false; for(Cell c:CELLS) if(c.role!=null) { BlockPos p=position(c); if(loaded(level,p)&&level.getBlockEntity(p) instanceof MultiblockPart part&&core.getBlockPos().equals(part.owner())) { part.claim(null); changed=true; } } visual(false); if(changed) VascularTransfer.invalidate(level); }
    /**
     * ACTIVE is written only when it differs, which avoids a client update on every call.
     */
    public void visual(boolean active) { Level level=core.getLevel(); if(level==null||level.isClientSide||!facing().getAxis().isHorizontal()) return; BlockPos p=core.getBlockPos().above(); if(!loaded(level,p)) return; BlockState state=level.getBlockState(p); if(state.is(Content.FERMENTER_CHAMBER.get())&&state.getValue(FermenterPartBlock.ACTIVE)!=active) level.setBlock(p,state.setValue(FermenterPartBlock.ACTIVE,active),Block.UPDATE_CLIENTS); }
    /**
     * Only role cells count, so the two air cells and the core's own position return false.
     */
    public boolean includes(BlockPos pos) { if(!facing().getAxis().isHorizontal()) return false; for(Cell c:CELLS) if(c.role!=null&&position(c).equals(pos)) return true; return false; }
}
